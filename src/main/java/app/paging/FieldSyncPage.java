/*
 * Concrete SyncPage of FieldRecord records, the response type of ApiService.getFields.
 */
package app.paging;

import app.farm.model.FieldRecord;

public class FieldSyncPage extends SyncPage<FieldRecord> {
}
