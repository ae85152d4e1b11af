/*
 * Concrete SyncPage of NamedItem expense categories, the response type of
 * ApiService.getExpenseCategories.
 */
package app.paging;

import app.farm.model.NamedItem;

public class ExpenseCategorySyncPage extends SyncPage<NamedItem> {
}
