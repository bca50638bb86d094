package quicktime.jdirect;

import static org.junit.Assert.*;

import org.junit.Test;

public class MethodClosureTest {
    private short callback(int a, byte[] b) {
        return 0;
    }

    @Test
    public void identifiesTheMethodByNameAndSignature() {
        MethodClosure first = new MethodClosure(this, "callback", "(I[B)S", 0);
        MethodClosure second = new MethodClosure(this, "callback", "(I[B)S", 0);
        assertTrue(first.closure != 0 && second.closure != 0 && first.closure != second.closure);
        try {
            new MethodClosure(this, "callback", "(II)S", 0);
            fail("a signature that does not match is refused");
        } catch (IllegalArgumentException e) {
        }
    }
}
