/*
 * Adds no fields; the response carries only the BaseResult status_code and desc.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

public class ResetPasswordResult extends BaseResult {
}
