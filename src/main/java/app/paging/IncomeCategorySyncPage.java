/*
 * A SyncPage whose records are NamedRecord values; it adds no members.
 */
package app.paging;

import app.farm.model.NamedRecord;

public class IncomeCategorySyncPage extends SyncPage<NamedRecord> {
}
