/*
 * A SyncPage whose records are Planting values; it adds no members.
 */
package app.paging;

import app.farm.model.Planting;

public class PlantingSyncPage extends SyncPage<Planting> {
}
