// メニュー用のビジーフラグ
public class RestaurantMenuBusyFlag extends EnhancedBusyFlag {
}
