package ar.com.cybenia.gastos;

public final class R {
    private R() {}
}
