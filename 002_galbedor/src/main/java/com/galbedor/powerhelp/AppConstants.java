package com.galbedor.powerhelp;

public final class AppConstants {
}
