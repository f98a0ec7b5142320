/*
 * Describes one card operation for the remote service: amount, mode, installments, currency, two
 * reference strings, a flag and a merchant id, sent across processes as a Parcelable. MPSManager
 * passes this type for both payments and cancellations and picks the kind with a TransactionType
 * ordinal. String fields start as empty text and currency starts as BRL, so a partly filled
 * instance still writes non-null values unless a setter stored null. The Parcel write and read
 * sequences must match field for field.
 */
package muxi.payservices.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MPSTransaction implements Parcelable {

    /**
     * Kept as a string of digits rather than a number; setAmount replaces it only after
     * Long.parseLong accepts the text.
     */
    private String amount = "";
    private TransactionMode transactionMode;
    private int installments;
    private CurrencyType currency = CurrencyType.BRL;
    private String cv = "";
    private String auth = "";
    private boolean rate = false;
    private String merchantId = "";

    public int getInstallments() {
        return installments;
    }

    public void setInstallments(int installments) {
        this.installments = installments;
    }

    public String getCv() {
        return cv;
    }

    public void setCv(String cv) {
        this.cv = cv;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setRate(boolean rate) {
        this.rate = rate;
    }

    public boolean getRate() {
        return rate;
    }

    public enum CurrencyType {
        BRL;
    }

    public CurrencyType getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyType currency) {
        this.currency = currency;
    }

    public enum TransactionMode {
        CREDIT,
        DEBIT,
        VOUCHER,
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Null and empty input are ignored, so setAmount("") after setAmount("1500") still leaves
     * "1500". Text that Long.parseLong rejects, such as "15.00" or a value past Long.MAX_VALUE,
     * throws NumberFormatException and the old value stays. Accepted text is stored as given, so
     * "0150" stays "0150".
     */
    public void setAmount(String amount) {
        if (amount == null) {
            return;
        }
        if (amount.isEmpty()) {
            return;
        }
        try {
            Long.parseLong(amount);
            this.amount = amount;
        } catch (NumberFormatException e) {
            throw e;
        }

    }

    public TransactionMode getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(TransactionMode transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    @Override
    public String toString() {
        return "MPSTransaction{" +
                "amount=" + amount +
                ", transactionMode=" + transactionMode +
                ", installments=" + installments +
                ", cv=" + cv +
                ", auth=" + auth +
                ", rate=" + rate +
                ", currency='" + currency + '\'' +
                ", merchantId='" + merchantId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        // Enums travel as ordinals with -1 for null, and the constructor reads them back in this
        // order: CREDIT is 0, DEBIT 1 and VOUCHER 2 on both sides.
        dest.writeInt(this.transactionMode == null ? -1 : this.transactionMode.ordinal());
        dest.writeInt(this.installments);
        dest.writeInt(this.currency == null ? -1 : this.currency.ordinal());
        dest.writeString(this.cv);
        dest.writeString(this.auth);
        // The boolean is written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.rate ? (byte) 1 : (byte) 0);
        dest.writeString(this.merchantId);
    }

    public MPSTransaction() {
    }

    protected MPSTransaction(Parcel in) {
        this.amount = in.readString();
        int tmpTransactionMode = in.readInt();
        this.transactionMode = tmpTransactionMode == -1 ? null : TransactionMode.values()[tmpTransactionMode];
        this.installments = in.readInt();
        int tmpCurrency = in.readInt();
        this.currency = tmpCurrency == -1 ? null : CurrencyType.values()[tmpCurrency];
        this.cv = in.readString();
        this.auth = in.readString();
        this.rate = in.readByte() != 0;
        this.merchantId = in.readString();
    }

    public static final Creator<MPSTransaction> CREATOR = new Creator<MPSTransaction>() {
        @Override
        public MPSTransaction createFromParcel(Parcel source) {
            return new MPSTransaction(source);
        }

        @Override
        public MPSTransaction[] newArray(int size) {
            return new MPSTransaction[size];
        }
    };
}
