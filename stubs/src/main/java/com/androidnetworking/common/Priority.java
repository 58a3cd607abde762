/*
 * Stand-in for com.androidnetworking.common.Priority (Fast Android Networking, not served by Maven
 * Central). The app gives every request HIGH, so requests simply start in the order they are made.
 */
package com.androidnetworking.common;

public enum Priority { HIGH }
