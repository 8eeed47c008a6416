/*
 * Empty resources type for the FB manager; it implements SMSNManagerResources and adds nothing.
 */
package com.dormezo.sn_managers.fb.resources;

import com.dormezo.sn_managers.base.resources.SMSNManagerResources;

public class FBManagerResources implements SMSNManagerResources {

}
