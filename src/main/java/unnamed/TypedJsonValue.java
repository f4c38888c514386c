/*
 * Exposes a value's numeric type code and its Jackson JSON token.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonToken;

public interface TypedJsonValue
{
    int getNumberType();

    JsonToken getJsonToken();
}
