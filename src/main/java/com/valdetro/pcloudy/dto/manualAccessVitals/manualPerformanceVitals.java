/*
 * An empty public class that declares no fields or methods.
 */
package com.valdetro.pcloudy.dto.manualAccessVitals;

public class manualPerformanceVitals {

}
