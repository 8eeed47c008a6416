package com.dormezo.sn_managers.vk.exceptions;

/**
 * VK API error codes the app reacts to.
 */
public enum VKErrorCode {
    /** The access token is no longer valid. */
    USER_AUTHORIZATION_FAILED(5);

    public final int errorCode;

    VKErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
