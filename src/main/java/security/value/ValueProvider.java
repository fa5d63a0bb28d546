/*
 * Interface that turns a given value into another within a ValueContext.
 */
package security.value;

import property.ValueContext;

public interface ValueProvider {

    Object getValue(Object value, ValueContext context);

}
