/*
 * Non-pooling DataSource that inherits all connection behavior and adds only a version-bearing
 * description.
 */
package org.cytevio.jdbc2.optional;

import java.io.Serializable;

import javax.sql.DataSource;

import org.cytevio.Driver;

public class SimpleDataSource
    extends BaseDataSource
    implements Serializable, DataSource {
    public String getDescription() {
        return "Non-Pooling DataSource from " + Driver.getVersion();
    }
}
