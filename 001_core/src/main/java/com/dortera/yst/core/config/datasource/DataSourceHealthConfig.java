/*
 * Changes Spring Boot's data source health setup. Routing data sources report status UNKNOWN with
 * a routing detail and are never queried. Every other data source is checked with "select 1".
 */
package com.dortera.yst.core.config.datasource;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.actuate.autoconfigure.jdbc.DataSourceHealthContributorAutoConfiguration;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.jdbc.DataSourceHealthIndicator;
import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

@Configuration
public class DataSourceHealthConfig extends DataSourceHealthContributorAutoConfiguration {
  /**
   * Boot's superclass receives all DataSource beans by name and builds one indicator per source
   * through createIndicator.
   */
  public DataSourceHealthConfig(Map<String, DataSource> dataSources,
                                ObjectProvider<DataSourcePoolMetadataProvider> metadataProviders) {
    super(dataSources, metadataProviders);
  }

  @Override
  protected AbstractHealthIndicator createIndicator(DataSource source) {
    if (source instanceof AbstractRoutingDataSource) {
      RoutingDataSourceHealthIndicator routingDataSourceHealthIndicator = new RoutingDataSourceHealthIndicator();
      routingDataSourceHealthIndicator.health();
      return routingDataSourceHealthIndicator;
    }
    // For a plain source the superclass builds a DataSourceHealthIndicator, and setQuery replaces
    // its validation query with select 1.
    DataSourceHealthIndicator indicator = (DataSourceHealthIndicator) super.createIndicator(source);
    indicator.setQuery("select 1");
    return indicator;
  }


  /**
   * Reports UNKNOWN with routing=true without touching any database, because the target of a
   * routing source is only chosen per call.
   */
  static class RoutingDataSourceHealthIndicator extends AbstractHealthIndicator {

    @Override
    protected void doHealthCheck(Health.Builder builder) throws Exception {
      builder.unknown().withDetail("routing", true);
    }
  }
}
