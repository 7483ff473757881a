/*
 * Exercises the claim storage code under Robolectric with the application context. Claims and
 * photo attachments go in through ClaimFileManager and come back by claim number. Status history
 * written by ClaimDataHelper is read through the ClaimDatabaseHelper that DatabaseProvider
 * returns. Tilde-joined salvage and policy rows are split back into SalvageRecord and ClaimForm
 * fields by SurveyDatabaseHelper, and photos are written encrypted under the device id. The last
 * test pins what each reader returns for an unknown or empty claim number.
 */
package app.claim.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.claim.model.Claim;
import app.claim.model.ClaimStatus;
import app.claim.model.ClaimType;
import app.claim.model.SalvageRecord;
import app.claims.ClaimFileManager;
import app.util.AesUtils;
import app.util.DeviceUtils;
import app.util.ImageFileUtils;
import model.CapturedImageRecord;
import model.ClaimForm;

@RunWith(RobolectricTestRunner.class)
public class ClaimDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an assigned claim with a fixed insured name and an estimated amount of 1250.5, which
     * the first test reads back field by field; only the claim number varies, so each test keeps
     * its rows apart.
     */
    private Claim claim(String no) {
        Claim claim = new Claim();
        claim.setClaimNo(no);
        claim.setClaimType(ClaimType.ASSIGNED_CLAIM);
        claim.setInsuredName("A. Kumar");
        claim.setEstAmount(1250.5);
        return claim;
    }

    /**
     * Encrypts the bytes, using the device id as the key, into the claim photos directory and
     * returns the written file's path; the file name begins with the label and claim number, e.g.
     * Front_MOT004_, as the encryption test checks.
     */
    private String photo(String claimNo, byte[] bytes) {
        String dir = ImageFileUtils.getClaimPhotosDirectoryPath(context);
        return AesUtils.saveEncryptedFile(bytes, DeviceUtils.getDeviceId(context), dir, claimNo, "Front");
    }

    @Test
    public void claimIsSavedAndReadBackWithItsAttachments() {
        ClaimFileManager files = new ClaimFileManager(context);
        files.sendClaim(claim("MOT001"));
        String path = photo("MOT001", new byte[]{1, 2, 3});
        // setImagePath links the encrypted file to the claim, together with its label, timestamp,
        // a description, the coordinates and one more value, and returns true when the link is
        // stored.
        assertTrue(files.setImagePath(path, "MOT001", "Front", "12/05/2025 10:30", "Initial Survey", "19.07", "72.87", "90"));

        Claim read = files.getClaim("MOT001");
        assertEquals(ClaimType.ASSIGNED_CLAIM, read.getClaimType());
        assertEquals("A. Kumar", read.getInsuredName());
        // A delta of 0 means the stored amount must come back exactly equal to the value written.
        assertEquals(1250.5, read.getEstAmount(), 0);
        // The list is raw, so the first entry is cast to CapturedImageRecord; the checks show the
        // attachment keeps the path, claim id, timestamp and label that were passed to
        // setImagePath.
        List docs = files.getClaimDocuments("MOT001");
        CapturedImageRecord image = (CapturedImageRecord) docs.get(0);
        assertEquals(path, image.getFilePath());
        assertEquals("MOT001", image.getClaimId());
        assertEquals("12/05/2025 10:30", image.getTimestamp());
        assertEquals("Front", image.getLabel());
    }

    @Test
    public void claimStatusHistoryIsKeptPerClaim() {
        // commit() writes synchronously, so the flag is already stored when insertFullClaim runs;
        // the key is used as it stands.
        context.getSharedPreferences("demopref", 0).edit().putBoolean("isTrakingEnabled", true).commit();
        Claim claim = claim("MOT002");
        ClaimStatus lodged = new ClaimStatus();
        lodged.setId(1);
        lodged.setName("Claim Lodged");
        lodged.setStatusUpdatedOn("01-05-2025");
        ClaimStatus surveyed = new ClaimStatus();
        surveyed.setId(2);
        surveyed.setName("Survey Done");
        surveyed.setStatusUpdatedOn("03-05-2025");
        claim.setStatusHistory(Arrays.asList(lodged, surveyed));
        // insertFullClaim stores the claim with both status entries; they are then read through
        // the helper that DatabaseProvider returns, not through this ClaimDataHelper.
        new ClaimDataHelper(context).insertFullClaim(claim);

        ClaimDatabaseHelper db = DatabaseProvider.getInstance(context);
        List history = db.getClaimStatusHistory("MOT002");
        assertEquals(2, history.size());
        // Status dates go in with dashes and come back with slashes, so reading converts the
        // format; entries come back in the order they were inserted.
        assertEquals("01/05/2025", ((ClaimStatus) history.get(0)).getStatusUpdatedOn());
        // getLatestClaimStatus picks the second entry here, the one whose id and date are both the
        // later ones.
        assertEquals("Survey Done", db.getLatestClaimStatus("MOT002").getName());
    }

    @Test
    public void salvageAndUcdRowsAreReadBackAsWritten() {
        SurveyDatabaseHelper db = new SurveyDatabaseHelper(context, "Salvage1");
        // A salvage row is 30 tilde-separated fields. Filling them all with x and setting three
        // shows which positions feed which record fields: 22 becomes isPartial, 25 garageId and 28
        // gdName.
        String[] salvage = new String[30];
        Arrays.fill(salvage, "x");
        salvage[22] = "Y";
        salvage[25] = "G77";
        salvage[28] = "Star Motors";
        db.insertSalvage("MOT003", String.join("~", salvage));
        SalvageRecord record = db.getSalvageFirstValues("MOT003");
        assertEquals("Y", record.isPartial);
        assertEquals("G77", record.garageId);
        assertEquals("Star Motors", record.gdName);

        // the last field, the satisfaction index, left empty
        db.insertPolicy("MOT003", "P1~I~user7~a1~a2~a3~near~MH~Pune~411001~c1~c2~9800000000~");
        // getUcdDetail splits the policy row stored above: the third field comes back as userId
        // and the thirteenth as mobileNo, and the trailing empty field is accepted.
        ClaimForm ucd = db.getUcdDetail("MOT003");
        assertEquals("9800000000", ucd.mobileNo);
        assertEquals("user7", ucd.userId);
    }

    @Test
    public void photoFileIsStoredEncryptedAndReadBackWithTheDeviceKey() throws Exception {
        // Bytes framed by the JPEG start and end markers; the content matters only because it is
        // compared byte for byte.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};
        String path = photo("MOT004", jpeg);
        assertTrue(new File(path).getName().startsWith("Front_MOT004_"));
        // The bytes on disk differ from the input, so the photo is not stored as plain bytes.
        assertFalse(Arrays.equals(jpeg, Files.readAllBytes(new File(path).toPath())));
        assertArrayEquals(jpeg, AesUtils.decryptFile(context, path, DeviceUtils.getDeviceId(context)));
        // With any other key, decryption returns null instead of throwing.
        assertNull(AesUtils.decryptFile(context, path, "another-device"));
    }

    @Test
    public void altClaimDialogGetsItsManufacturers() {
        LookupValuesDao lookups = new LookupValuesDao(context);
        // getLookupValues returns an array for a known lookup key and null for an unknown one, so
        // callers have to check for null before listing the values.
        assertTrue(Arrays.asList(lookups.getLookupValues("manufact_type")).contains("Hyundai"));
        assertNull(lookups.getLookupValues("no_such_lookup"));
    }

    @Test
    public void unknownOrEmptyClaimNumberFindsNothing() {
        ClaimFileManager files = new ClaimFileManager(context);
        // Each reader reports a missing or empty claim number in its own way: a null claim, an
        // empty list, a status object with a null name, or a salvage record with empty fields.
        assertNull(files.getClaim("UNKNOWN"));
        assertNull(files.getClaimByKey(""));
        assertEquals(Collections.emptyList(), files.getClaimDocuments(""));
        assertNull(DatabaseProvider.getInstance(context).getLatestClaimStatus("").getName());
        assertEquals("", new SurveyDatabaseHelper(context, "Salvage1").getSalvageFirstValues("").isToBeUploaded);
    }
}
