/*
 * Concrete SyncPage of Expense records, the response type of ApiService.getExpenses.
 */
package app.paging;

import app.farm.model.Expense;

public class ExpenseSyncPage extends SyncPage<Expense> {
}
