package com.galbedor.powerhelp;

public final class AppConstants {
    // 服务器地址: every request posts here (the stand-in backend on this machine)
    public static final String SERVER_URL = "http://127.0.0.1:18090/powerhelp";
}
