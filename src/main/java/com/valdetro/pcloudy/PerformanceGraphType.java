/*
 * Names the graph_type values sent when downloading performance data.
 */
package com.valdetro.pcloudy;

public enum PerformanceGraphType {
	battery, dumpsy
}
