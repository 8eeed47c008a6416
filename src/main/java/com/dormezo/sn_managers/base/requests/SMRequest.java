/*
 * Abstract request typed by its serializable data and response type; executeAndWait returns the
 * response directly.
 */
package com.dormezo.sn_managers.base.requests;

import com.dormezo.sn_managers.base.responses.SMResponse;

import java.io.Serializable;

public abstract class SMRequest<D extends Serializable, R extends SMResponse> {
    public abstract R executeAndWait();
}
