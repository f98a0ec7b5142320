/*
 * Carries the outcome of one service operation across processes: a status, two receipt texts, an
 * error code and description, two version strings and a generic message. writeToParcel and the
 * Parcel constructor must keep the same field order, because a Parcel holds no field names.
 * CREATOR is what Android calls to rebuild an instance on the receiving side. MPSManager builds
 * ERROR instances itself when a call fails locally, and gets the others back from the remote
 * service.
 */
package muxi.payservices.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MPSResult implements Parcelable
{

    /**
     * Sent over the Parcel as its ordinal, so SUCCESS is 0 and ERROR is 1; reordering or inserting
     * constants changes what each number means to the other side.
     */
    public  enum Status{
        SUCCESS,
        ERROR,
    }
    private Status status;
    private String clientReceipt;
    private String establishmentReceipt;
    /**
     * Holds a numeric code as text; errors built locally use the codes in Constants, such as 1001
     * when the service is not connected.
     */
    private String code;
    private String descriptionError;
    private String poswebVersion;
    private String applicationVersion;
    private String genericMessage;

    public String getGenericMessage() {
        return genericMessage;
    }

    public void setGenericMessage(String genericMessage) {
        this.genericMessage = genericMessage;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescriptionError() {
        return descriptionError;
    }

    public void setDescriptionError(String descriptionError) {
        this.descriptionError = descriptionError;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getEstablishmentReceipt() {
        return establishmentReceipt;
    }

    public void setEstablishmentReceipt(String establishmentReceipt) {
        this.establishmentReceipt = establishmentReceipt;
    }

    public String getClientReceipt() {
        return clientReceipt;
    }

    public void setClientReceipt(String clientReceipt) {
        this.clientReceipt = clientReceipt;
    }

    public String getPoswebVersion() {
        return poswebVersion;
    }

    public void setPoswebVersion(String poswebVersion) {
        this.poswebVersion = poswebVersion;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    @Override
    public String toString() {
        return "MPSResult{" +
                "status=" + status +
                ", clientReceipt='" + clientReceipt + '\'' +
                ", establishmentReceipt='" + establishmentReceipt + '\'' +
                ", code='" + code + '\'' +
                ", descriptionError='" + descriptionError + '\'' +
                ", poswebVersion='" + poswebVersion + '\'' +
                ", applicationVersion='" + applicationVersion + '\'' +
                ", genericMessage='" + genericMessage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null status is written as -1 so it can be told apart from SUCCESS, whose ordinal is 0.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.clientReceipt);
        dest.writeString(this.establishmentReceipt);
        dest.writeString(this.code);
        dest.writeString(this.descriptionError);
        dest.writeString(this.poswebVersion);
        dest.writeString(this.applicationVersion);
        dest.writeString(this.genericMessage);
    }

    public MPSResult() {
    }

    protected MPSResult(Parcel in) {
        int tmpStatus = in.readInt();
        // Reverses the -1 marker; any other value indexes Status.values(), so a number outside
        // 0..1 throws ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.clientReceipt = in.readString();
        this.establishmentReceipt = in.readString();
        this.code = in.readString();
        this.descriptionError = in.readString();
        this.poswebVersion = in.readString();
        this.applicationVersion = in.readString();
        this.genericMessage = in.readString();
    }

    public static final Creator<MPSResult> CREATOR = new Creator<MPSResult>() {
        @Override
        public MPSResult createFromParcel(Parcel source) {
            return new MPSResult(source);
        }

        @Override
        public MPSResult[] newArray(int size) {
            return new MPSResult[size];
        }
    };
}
