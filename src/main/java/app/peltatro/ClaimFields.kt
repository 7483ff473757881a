/*
 * Names three tables and their columns as string constants in a companion object, which Java code
 * reads as static fields through @JvmField. The class is abstract and has no instance members, so
 * only the companion is used. The fields are var, so any code can reassign one, and every later
 * reader then sees the new name. Several fields hold the same column string under different names.
 */
package app.peltatro

abstract class ClaimFields {
    companion object {
        /**
         * These three values name tables; the fields after them name columns.
         */
        @JvmField var ftClaimsTable = "FT_Claims"
        @JvmField var breakinCasesTable = "Breakin_Cases"
        @JvmField var viewPhotosTable = "View_Photos"
        @JvmField var claimRefNo = "ClaimRefNo"
        @JvmField var dateCreated = "DateCreated"
        @JvmField var vehRegNo = "VehRegNo"
        @JvmField var createdDateTime = "CreatedDateTime"
        @JvmField var modifiedDateTime = "ModifiedDateTime"
        @JvmField var breakinId = "BreakinID"
        @JvmField var chassisNo = "ChassisNo"
        @JvmField var customerName = "CustomerName"
        @JvmField var engineCrank = "EngineCrank"
        @JvmField var engineNo = "EngineNo"
        @JvmField var message = "Message"
        @JvmField var mobileNo = "MobileNo"
        @JvmField var photoIndex = "PhotoIndex"
        @JvmField var photoName = "PhotoName"
        @JvmField var photoUploadFlag = "PhotoUploadFlag"
        @JvmField var uploadId = "UploadId"
        @JvmField var vehicleRegNo = "VehicleRegNo"
        @JvmField var vehicleMakeName = "Vehicle_Make_Name"
        @JvmField var vehicleMakeId = "Vehicle_Make_id"
        @JvmField var vehicleModelName = "Vehicle_Model_Name"
        @JvmField var vehicleModelId = "Vehicle_Model_id"
        @JvmField var yearOfManufacture = "Year_of_Manufacture"
        /**
         * This field and the four after it repeat the strings of createdDateTime,
         * modifiedDateTime, claimRefNo, breakinId and vehRegNo. Reassigning one of them does not
         * change its twin.
         */
        @JvmField var photoCreatedDateTime = "CreatedDateTime"
        @JvmField var photoModifiedDateTime = "ModifiedDateTime"
        @JvmField var photoClaimRefNo = "ClaimRefNo"
        @JvmField var photoBreakinId = "BreakinID"
        @JvmField var photoVehRegNo = "VehRegNo"
        @JvmField var imageUrl = "ImageUrl"
        @JvmField var isFtPhoto = "isFTPhoto"
        @JvmField var downloadStatus = "DownloadStatus"
        /**
         * These also equal "CreatedDateTime" and "ModifiedDateTime", the same strings as the two
         * earlier pairs.
         */
        @JvmField var breakinCreatedDateTime = "CreatedDateTime"
        @JvmField var breakinModifiedDateTime = "ModifiedDateTime"
    }
}
