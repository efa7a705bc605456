/*
 * Declares one method that returns a list of items of unspecified type.
 */
package com.valdenor.model;

import java.util.List;

public interface AbstructProvider {
    public List<?> getList();
}
