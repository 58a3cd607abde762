/*
 * Stand-in for com.androidnetworking.common.Priority (Fast Android Networking, not served by Maven
 * Central): the order in which waiting requests are started, highest first.
 */
package com.androidnetworking.common;

public enum Priority { LOW, MEDIUM, HIGH, IMMEDIATE }
