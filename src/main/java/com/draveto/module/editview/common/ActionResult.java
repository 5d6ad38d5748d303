package com.draveto.module.editview.common;

/**
 * Passed through a draw pass for layers to report into; no layer here reports anything.
 */
public class ActionResult {
}
