/*
 * An empty abstract base class with no members or behaviour.
 */
package com.jalnolix.events;

public abstract class ServiceBase{}
