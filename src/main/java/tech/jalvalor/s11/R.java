package tech.jalvalor.s11;

public final class R {
}
