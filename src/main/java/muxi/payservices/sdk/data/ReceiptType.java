/*
 * Receipt choice whose value for the service app is its ordinal plus one: ESTABLISHMENT gives 1
 * and CUSTOMER gives 2.
 */
package muxi.payservices.sdk.data;

public enum ReceiptType {
    ESTABLISHMENT,
    CUSTOMER;

    public int getValueForApp() {
        return ordinal() + 1;
    }

    public String toString() {
        return "{ ReceiptType name=" + name()+", value="+ordinal()+", appValue="+getValueForApp() +" }";
    }
}
