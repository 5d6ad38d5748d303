package com.dorvitix.idphoto.data.model;

/**
 * A photo size as read from size.json / index.json and passed between screens as JSON.
 */
public class PhotoSize {
    private String name;
    private Pixel pixel;
    private Print print;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Pixel getPixel() {
        return pixel;
    }

    public void setPixel(Pixel pixel) {
        this.pixel = pixel;
    }

    public Print getPrint() {
        return print;
    }

    public void setPrint(Print print) {
        this.print = print;
    }

    /**
     * True when every keyword is part of the name; an empty keyword matches any name.
     */
    public boolean containsKeywordList(String[] keywords) {
        for (String keyword : keywords) {
            if (!name.contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Size in pixels.
     */
    public static class Pixel {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Print size in millimetres.
     */
    public static class Print {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
