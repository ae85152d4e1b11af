/*
 * A SyncPage whose records are Income values; it adds no members.
 */
package app.paging;

import app.farm.model.Income;

public class IncomeSyncPage extends SyncPage<Income> {
}
