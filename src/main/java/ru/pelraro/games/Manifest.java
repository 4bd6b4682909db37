package ru.pelraro.games;

public final class Manifest {
    public static final class permission {
        /**
         * The permission name is prefixed with the app package ru.pelraro.games.
         */
        public static final String C2D_MESSAGE="ru.pelraro.games.permission.C2D_MESSAGE";
    }
}
