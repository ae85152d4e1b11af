/*
 * Concrete SyncPage of Harvest records, the response type of ApiService.getHarvests.
 */
package app.paging;

import app.farm.model.Harvest;

public class HarvestSyncPage extends SyncPage<Harvest> {
}
