/*
 * Holds public fields and no behaviour, so every kind of body shares one type and fills only the
 * fields it needs: the tests read a knife's angle, speed, flying, stuck and index, a piece's
 * distance, a shop item's price and a record's level and score.
 */
package game;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

// A body of the game: the target, a knife, a fruit or one of its pieces, a shop item or a score record.
public class GameObject {
	public float width, height, depth, x, y, z, angle, speed, baseSpeed, distance, originX, originY, fallSpeed;
	public int index, direction, level, knives, score, price, textureWidth, textureHeight;
	public boolean flying, stuck, available, purchased;
	public String name;
	public Image image;
	public Decal decal;
	public Model model;
	public ModelInstance instance;
	public Material material;
	public TextureAttribute textureAttribute;
	public long attributes;
}
