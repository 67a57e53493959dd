/*
 * Runs the classpath script schema.sql against a data source, and uses the injected default data
 * source when the caller passes null. Spring supplies the default data source and the context
 * accessor through setters. execute resolves the script through that context before it opens a
 * connection.
 */
package com.dortera.yst.core.dynamic.schema;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.stereotype.Component;

@Component
public class SchemaDataSourceHandler {

    private final String SCHEMA_SQL = "classpath:schema.sql";

    private DataSource datasource;

    private SpringContextGetter springContextGetter;


    @Autowired
    public void setDatasource(DataSource datasource) {
        this.datasource = datasource;
    }

    @Autowired
    public void setSpringContextGetter(SpringContextGetter springContextGetter) {
        this.springContextGetter = springContextGetter;
    }

    /**
     * 在指定数据源上执行 schema.sql，未指定时使用默认数据源
     *
     * @param customDataSource 目标数据源，可为空
     * @throws Exception
     */
    public void execute(DataSource customDataSource) throws Exception {

        if (customDataSource == null) {
            customDataSource = this.datasource;
        }

        // The resource handle is resolved on every call, so the script is read again each time
        // execute runs.
        Resource resource = springContextGetter.getApplicationContext().getResource(SCHEMA_SQL);

        // try-with-resources closes the connection whether the script ends or fails. By default
        // ScriptUtils splits statements on ';' and stops with a ScriptException at the first
        // failing one.
        try (Connection connection = customDataSource.getConnection()) {
            ScriptUtils.executeSqlScript(connection, resource);
        }
    }
}
