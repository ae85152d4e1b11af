/*
 * Concrete SyncPage of CropProfile records, the response type of ApiService.getCrops.
 */
package app.paging;

import app.farm.model.CropProfile;

public class CropSyncPage extends SyncPage<CropProfile> {
}
