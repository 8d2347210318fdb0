// Stand-in for the map SDK's polygon overlay: keeps nodes, colours, outline and identifier.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKPolygon {
    private List<SKCoordinate> nodes;
    private int outlineSize;
    private float[] outlineColor;
    private float[] color;
    private int identifier;

    public List<SKCoordinate> getNodes() { return nodes; }
    public void setNodes(List<SKCoordinate> nodes) { this.nodes = nodes; }
    public int getOutlineSize() { return outlineSize; }
    public void setOutlineSize(int outlineSize) { this.outlineSize = outlineSize; }
    public float[] getOutlineColor() { return outlineColor; }
    public void setOutlineColor(float[] outlineColor) { this.outlineColor = outlineColor; }
    public float[] getColor() { return color; }
    public void setColor(float[] color) { this.color = color; }
    public int getIdentifier() { return identifier; }
    public void setIdentifier(int identifier) { this.identifier = identifier; }
}
