/*
 * Concrete SyncPage of CropVariety records, the response type of ApiService.getCropVarieties.
 */
package app.paging;

import app.farm.model.CropVariety;

public class CropVarietySyncPage extends SyncPage<CropVariety> {
}
