/*
 * Operation kind that is sent as its ordinal; fromInteger maps 0 to PAYMENT, 1 to CANCEL and any
 * other value to null.
 */
package muxi.payservices.sdk.data;

public enum TransactionType {
    PAYMENT,
    CANCEL;

    public static TransactionType fromInteger(int x) {
        switch(x) {
            case 0:
                return PAYMENT;
            case 1:
                return CANCEL;
        }
        return null;
    }
}
