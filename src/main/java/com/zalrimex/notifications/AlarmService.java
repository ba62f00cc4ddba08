/*
 * Declares a public class with no fields or methods of its own.
 */
package com.zalrimex.notifications;

public class AlarmService {
}
