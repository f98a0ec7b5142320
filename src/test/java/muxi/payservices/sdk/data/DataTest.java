/*
 * Checks the data classes the commands carry. roundTrip writes a value to a Parcel, rewinds it and
 * rebuilds it through the matching CREATOR, much as a value crosses the binder. Equality is judged
 * by toString, so every field toString prints is compared. The null cases matter because fields
 * written after a null must still line up: a misaligned read would corrupt the merchant ID or
 * generic message read afterwards.
 */
package muxi.payservices.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data rules the commands rest on: amounts, Parcel round trips and the enum mappings. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data. Without rewinding, createFromParcel
        // would read nothing useful.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void setAmountKeepsDigitsOnly() {
        MPSTransaction transaction = new MPSTransaction();
        // A new transaction starts with an empty amount, not null.
        assertEquals("", transaction.getAmount());
        transaction.setAmount("1050");
        // Null and empty are expected to be ignored, leaving the earlier "1050" in place.
        transaction.setAmount(null);
        transaction.setAmount("");
        assertEquals("1050", transaction.getAmount());
        try {
            // The value is checked before it is stored. After the NumberFormatException the old
            // amount must still be there.
            transaction.setAmount("10.50");
            fail("10.50 was accepted");
        } catch (NumberFormatException expected) {
            assertEquals("1050", transaction.getAmount());
        }
    }

    @Test
    public void transactionSurvivesAParcel() {
        MPSTransaction transaction = new MPSTransaction();
        transaction.setAmount("2500");
        transaction.setTransactionMode(MPSTransaction.TransactionMode.VOUCHER);
        transaction.setInstallments(6);
        transaction.setCv("cv");
        transaction.setAuth("auth");
        transaction.setRate(true);
        transaction.setMerchantId("merchant");
        assertEquals(transaction.toString(), roundTrip(transaction, MPSTransaction.CREATOR).toString());

        // Null enum-like fields must survive the round trip as null. merchantId, written after
        // them, must still read back correctly.
        transaction.setTransactionMode(null);
        transaction.setCurrency(null);
        MPSTransaction copy = roundTrip(transaction, MPSTransaction.CREATOR);
        assertNull(copy.getTransactionMode());
        assertNull(copy.getCurrency());
        assertEquals("merchant", copy.getMerchantId());
    }

    @Test
    public void resultSurvivesAParcel() {
        MPSResult result = new MPSResult();
        result.setStatus(MPSResult.Status.ERROR);
        result.setClientReceipt("client");
        result.setEstablishmentReceipt("establishment");
        result.setCode("1004");
        result.setDescriptionError("description");
        result.setPoswebVersion("posweb");
        result.setApplicationVersion("application");
        result.setGenericMessage("message");
        assertEquals(result.toString(), roundTrip(result, MPSResult.CREATOR).toString());

        // A null status must not shift the fields after it, checked through the generic message.
        result.setStatus(null);
        MPSResult copy = roundTrip(result, MPSResult.CREATOR);
        assertNull(copy.getStatus());
        assertEquals("message", copy.getGenericMessage());
    }

    @Test
    public void enumsMapToTheirNumbers() {
        assertEquals(TransactionType.PAYMENT, TransactionType.fromInteger(0));
        assertEquals(TransactionType.CANCEL, TransactionType.fromInteger(1));
        // An unknown number maps to null rather than throwing. PaymentService turns a null type
        // into "No transaction to process".
        assertNull(TransactionType.fromInteger(2));
        // getValueForApp numbers ESTABLISHMENT 1 and CUSTOMER 2.
        assertEquals(1, ReceiptType.ESTABLISHMENT.getValueForApp());
        assertEquals(2, ReceiptType.CUSTOMER.getValueForApp());
    }
}
