/*
 * Declares a class that implements SMSNManagerResources and adds no members of its own.
 */
package com.dormezo.sn_managers.tw.resources

import com.dormezo.sn_managers.base.resources.SMSNManagerResources

class TWManagerResources : SMSNManagerResources
