// Stand-in for VectorChildFinder's VectorDrawableCompat (JitPack only): the named path it hands out.
package com.devs.vectorchildfinder;

public class VectorDrawableCompat {

    public static class VFullPath {
        private final String name;
        private final VectorChildFinder owner;
        private int fillColor;

        VFullPath(String name, VectorChildFinder owner) {
            this.name = name;
            this.owner = owner;
        }

        public String getPathName() {
            return name;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            owner.onPathChanged();
        }
    }
}
