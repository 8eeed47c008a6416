package com.dormezo.sn_managers.ln.assemblers;

import com.dormezo.sn_managers.base.assemblers.SMSNNetworkDataAssembler;

import java.io.Serializable;

/** Base of the LinkedIn assemblers. */
public abstract class LNNetworkDataAssembler<T extends Serializable> extends SMSNNetworkDataAssembler<T> {
}
