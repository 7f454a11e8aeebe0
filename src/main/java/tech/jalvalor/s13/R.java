package tech.jalvalor.s13;

public final class R {
}
