/*
 * Declares an empty type with no fields or methods.
 */
package com.gartenex.android.core.service.backend.response;

public class BackendErrorResponse {
}
