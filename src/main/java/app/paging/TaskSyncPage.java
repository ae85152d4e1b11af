/*
 * A SyncPage whose records are TaskPlan values; it adds no members.
 */
package app.paging;

import app.farm.model.TaskPlan;

public class TaskSyncPage extends SyncPage<TaskPlan> {
}
