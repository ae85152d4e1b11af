/*
 * A SyncPage whose records are Application values; it adds no members.
 */
package app.paging;

import app.farm.model.Application;

public class TreatmentSyncPage extends SyncPage<Application> {
}
