/*
 * Declares a receiver that applies ConfigUpdate objects, can be cleared and exposes name and value
 * strings.
 */
package app.storage;

import app.model.ConfigUpdate;

public interface ConfigSink {
    void apply(ConfigUpdate update);

    void clear();

    String getName();

    String getValue();
}
