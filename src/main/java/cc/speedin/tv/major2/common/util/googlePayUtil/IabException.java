/*
 * Checked exception wrapping an IabResult: each constructor ends in the (IabResult, Exception)
 * one, which takes the result's message as its own and keeps the result for getResult.
 */
package cc.speedin.tv.major2.common.util.googlePayUtil;

public class IabException extends Exception {
    IabResult mResult;


    public IabException(IabResult r) {
        this(r, null);
    }


    public IabResult getResult() { return mResult; }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }


    public IabException(IabResult r, Exception cause) 
    { super(r.getMessage(), cause); mResult = r; }


    public IabException(int response, String message, Exception cause) 
    { this(new IabResult(response, message), cause); }

}
