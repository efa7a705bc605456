/*
 * Holds two nested enums: size-based sort orders and view identifiers.
 */
package com.valdenor.pro;

public class MainActivity{

	public enum SORTING{
		SORT_BY_CACHE_SIZE, SORT_BY_DATA_SIZE, SORT_BY_TOTAL_SIZE
	}
	
	public enum VIEWS{
		NO_SELECTED_VIEW, ANALYZE_VIEW, CLEAR_CACHE_VIEW, APP_MANAGER_VIEW
	}
}
