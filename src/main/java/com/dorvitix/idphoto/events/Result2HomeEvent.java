/*
 * Event type with no fields and an empty constructor, so only its class carries meaning.
 */
package com.dorvitix.idphoto.events;

public class Result2HomeEvent {

    public Result2HomeEvent() {
    }
}
