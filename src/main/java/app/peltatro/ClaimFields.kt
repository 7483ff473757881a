package app.peltatro

abstract class ClaimFields {
    companion object {
        /**
         * These names must match the table and column names used in queries; they are mutable
         * vars, so any reassignment changes every later query.
         */
        var ftClaimsTable = "FT_Claims"
        var breakinCasesTable = "Breakin_Cases"
        var viewPhotosTable = "View_Photos"
        var claimRefNo = "ClaimRefNo"
        var dateCreated = "DateCreated"
        var vehRegNo = "VehRegNo"
        var createdDateTime = "CreatedDateTime"
        var modifiedDateTime = "ModifiedDateTime"
        var breakinId = "BreakinID"
        var chassisNo = "ChassisNo"
        var customerName = "CustomerName"
        var engineCrank = "EngineCrank"
        var engineNo = "EngineNo"
        var message = "Message"
        var mobileNo = "MobileNo"
        var photoIndex = "PhotoIndex"
        var photoName = "PhotoName"
        var photoUploadFlag = "PhotoUploadFlag"
        var uploadId = "UploadId"
        var vehicleRegNo = "VehicleRegNo"
        var vehicleMakeName = "Vehicle_Make_Name"
        var vehicleMakeId = "Vehicle_Make_id"
        var vehicleModelName = "Vehicle_Model_Name"
        var vehicleModelId = "Vehicle_Model_id"
        var yearOfManufacture = "Year_of_Manufacture"
        /**
         * The photo and breakin timestamp, ref and id columns share the plain column names, so all
         * these entries hold the same strings.
         */
        var photoCreatedDateTime = "CreatedDateTime"
        var photoModifiedDateTime = "ModifiedDateTime"
        var photoClaimRefNo = "ClaimRefNo"
        var photoBreakinId = "BreakinID"
        var photoVehRegNo = "VehRegNo"
        var imageUrl = "ImageUrl"
        var isFtPhoto = "isFTPhoto"
        var downloadStatus = "DownloadStatus"
        var breakinCreatedDateTime = "CreatedDateTime"
        var breakinModifiedDateTime = "ModifiedDateTime"
    }
}
