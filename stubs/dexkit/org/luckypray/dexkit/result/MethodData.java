/*
 * STAND-IN for a method that DexKit found (see DexKitBridge): its class's dotted name, its name
 * and its signature in dex form, such as (Ljava/lang/String;)Ljava/lang/String;.
 */
package org.luckypray.dexkit.result;

import com.android.tools.smali.dexlib2.iface.Method;

public final class MethodData {
    private final String className;
    private final String methodName;
    private final String descriptor;

    public MethodData(Method method) {
        this.className = ClassData.dotted(method.getDefiningClass());
        this.methodName = method.getName();
        this.descriptor = "(" + String.join("", method.getParameterTypes()) + ")" + method.getReturnType();
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
