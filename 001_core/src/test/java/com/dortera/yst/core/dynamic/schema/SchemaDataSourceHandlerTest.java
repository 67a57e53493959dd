/*
 * Checks that the schema handler creates its tables on a data source it is given, and that it also
 * runs without error when given null, using the default data source whose tables already exist.
 */
package com.dortera.yst.core.dynamic.schema;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

@SpringBootTest
@AutoConfigureMockMvc
class SchemaDataSourceHandlerTest {

    @Autowired
    SchemaDataSourceHandler handler;

    @Test
    void runsSchemaSqlOnTheGivenOrTheDefaultDataSource() throws Exception {
        // The nanoTime suffix gives each run a database of its own, and createDatabaseIfNotExist
        // in the URL lets MariaDB create it on the first connection.
        String db = "yst_schema_" + System.nanoTime();
        JdbcTemplate given = new JdbcTemplate(new DriverManagerDataSource(
                "jdbc:mariadb://127.0.0.1:3306/" + db + "?createDatabaseIfNotExist=true", "root", ""));
        try {
            handler.execute(given.getDataSource());
            // The schema is expected to produce exactly four tables, one of which is
            // common_org_emp.
            assertThat(given.queryForList("SHOW TABLES", String.class)).hasSize(4).contains("common_org_emp");
        } finally {
            // The drop sits in finally so the throwaway database is removed even when the
            // assertion fails.
            given.execute("DROP DATABASE IF EXISTS " + db);
        }
        handler.execute(null); // the default one, whose tables exist already
    }
}
