/*
 * Base for assemblers that build Serializable GP entities; it adds nothing to
 * SMSNNetworkDataAssembler.
 */
package com.dormezo.sn_managers.gp.assemblers;

import com.dormezo.sn_managers.base.assemblers.SMSNNetworkDataAssembler;

import java.io.Serializable;

public abstract class GPNetworkDataAssembler<T extends Serializable> extends SMSNNetworkDataAssembler<T> {

}
