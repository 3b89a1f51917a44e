/*
 * Loads optional module services by class name through reflection and caches each in its own
 * static field. Each getter checks its field first; while it is null, the getter tries to load the
 * named class, create it with a no-argument constructor and cast it to the interface. Any
 * Exception on that path is swallowed, so the getter returns null whenever the class is absent,
 * can't be created or doesn't implement the interface. Callers must check for null, and a failed
 * lookup is retried on the next call.
 */
package com.galravex.lib.authentication;

public class SDKServiceUtil {

    /**
     * Each cached instance stays null until its getter succeeds, and nothing in this class resets
     * it afterwards.
     */
    static LoginModuleInterface loginModuleInterface;

    static ApmModuleInterface apmModuleInterface;

    static SecurityModuleInterface securityModuleInterface;

    static TripartiteModuleInterface tripartiteModuleInterface;

    static PayModuleInterface payModuleInterface;

    public static LoginModuleInterface getLoginService() {
        if (null == loginModuleInterface) {
            try {
                Class<?> loginServiceClass = Class.forName("com.galravex.login.LoginModuleService");
                // Class.newInstance needs an accessible no-argument constructor; a
                // ClassCastException from a class of the wrong type is also caught below, but
                // Errors such as ExceptionInInitializerError are not.
                loginModuleInterface = (LoginModuleInterface) loginServiceClass.newInstance();
            } catch (Exception ignored) {
            }
        }
        // Returns null when loading failed.
        return loginModuleInterface;
    }

    public static ApmModuleInterface getApmService() {
        if (null == apmModuleInterface) {
            try {
                Class<?> apmServiceClass = Class.forName("com.galravex.apm.ApmModuleService");
                apmModuleInterface = (ApmModuleInterface) apmServiceClass.newInstance();
            } catch (Exception ignored) {
            }
        }
        return apmModuleInterface;
    }

    public static SecurityModuleInterface getSecurityService() {
        if (null == securityModuleInterface) {
            try {
                Class<?> securityServiceClass = Class.forName("com.galravex.security.SecurityModuleService");
                securityModuleInterface = (SecurityModuleInterface) securityServiceClass.newInstance();
            } catch (Exception ignored) {
            }
        }
        return securityModuleInterface;
    }

    public static TripartiteModuleInterface getTripartiteService() {
        if (null == tripartiteModuleInterface) {
            try {
                Class<?> tripartiteServiceClass = Class.forName("com.galravex.tripartite.TripartiteModuleService");
                tripartiteModuleInterface = (TripartiteModuleInterface) tripartiteServiceClass.newInstance();
            } catch (Exception ignored) {
            }
        }
        return tripartiteModuleInterface;
    }

    public static PayModuleInterface getPayService() {
        if (null == payModuleInterface) {
            try {
                Class<?> payServiceClass = Class.forName("com.galravex.pay.PayModuleService");
                payModuleInterface = (PayModuleInterface) payServiceClass.newInstance();
            } catch (Exception ignored) {
            }
        }
        return payModuleInterface;
    }
}
