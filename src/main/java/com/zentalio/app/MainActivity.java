/*
 * Starts the app through Capacitor's BridgeActivity, adding nothing of its own.
 */
package com.zentalio.app;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
