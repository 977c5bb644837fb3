/*
 * Maps tracking status codes to human-readable Russian descriptions, with one enum constant per
 * code and the text fixed at declaration. Callers turn a raw code string into a constant with
 * findByName, then read its text with getDescription. The name lookup ignores case and resolves
 * any unmatched input to the unknown constant, so no code string makes it throw. Many constants
 * share identical description text, so the text cannot be used to recover a single constant.
 */
package me.empirical.android.widget.belposttracker.logic;

/**
 * Constant names double as the lookup keys, so renaming a constant changes which input strings it
 * matches; the order of declaration decides which constant wins if two names ever differ only by
 * case.
 */
public enum PostItemStatus {
    accepted_by_custom          ("Поступило на проверку в таможню"),
    accounted                   ("Передано в собственность почты"),
    additional_storing          ("Хранение"),
    arrived                     ("Ожидает адресата в месте вручения"),
    arrived_ems                 ("Прибыло в место вручения"),
    arrived_in_parcels_center   ("Ожидает адресата в месте вручения"),
    arrived_in_russia           ("Прибыло на территорию России"),
    arrived_not_current         ("Прибыло в место вручения"),
    arrived_pps                 ("Поступило в курьерскую службу"),
    canceled_leglization        ("Возвращено таможней"),
    confiscated                 ("Вручение не состоялось"),
    courier_ordered             ("Оформлена доставка"),
    custom_duty_received        ("Таможенные платежи поступили"),
    custom_holding              ("Хранение"),
    custom_legalized            ("Таможенное оформление"),
    deligated                   ("Передано на временное хранение"),
    delivered_hybrid            ("Прибыло в Центр Гибридной Печати"),
    delivered_to_exchange_hub   ("Прибыло на границу"),
    delivered_to_hub            ("Прибыло в место транзита"),
    delivered_to_po             ("Ожидает в почтомате"),
    delivered_to_sorting        ("Прибыло в сортировочный центр"),
    delivering_by_client_request("Перенаправлено на другой адрес"),
    delivering_by_router        ("Перенаправлено на верный адрес"),
    delivering_to_new_address   ("Перенаправлено на новый адрес"),
    destroyed                   ("Уничтожение"),
    dm_absence_address          ("Невозможно доставить адресную почту"),
    dm_absence_postbox          ("Невозможно доставить адресную почту"),
    dm_delivered                ("Адресная почта доставлена"),
    dm_registered               ("Регистрация адресной почты"),
    dm_wrong_address            ("Невозможно доставить адресную почту"),
    dm_wrong_postoffice_index   ("Невозможно доставить адресную почту"),
    expired_po_storing          ("Истекает срок хранения в почтомате"),
    exported                    ("Ожидает отправки из"),
    failed_by_delaying_request  ("Неудачная попытка вручения"),
    failed_by_expiration_time   ("Неудачная попытка вручения"),
    failed_by_invalid_address   ("Неудачная попытка вручения"),
    failed_by_recepient_leaving ("Неудачная попытка вручения"),
    failed_by_recepint_reject   ("Неудачная попытка вручения"),
    /**
     * The description argument continues on the next line; the constant is declared the same way
     * as the one-line entries.
     */
    failed_by_temporal_absence_of_recepient
                                ("Неудачная попытка вручения"),
    failed_by_unfilled_address  ("Неудачная попытка вручения"),
    failed_with_another_reason  ("Неудачная попытка вручения"),
    foreign_accepting           ("Принято в отделении связи"),
    forwarded                   ("Переадресовано в почтомат"),
    future_accepted             ("Принято в отделении связи"),
    future_accepted_by_custom   ("Поступление на проверку в таможню"),
    future_country_delivery     ("Доставка по"),
    future_delivered_on_border  ("Прибытие на границу"),
    future_exported             ("Пересечение границы"),
    future_giving               ("Вручение"),
    future_imported             ("Прибытие на границу"),
    future_issued_by_custom     ("Выпуск таможни"),
    future_local_delivery       ("Доставка в место вручения"),
    get                         ("Изъято из почтомата"),
    given_for_boxroom           ("Передано в кладовую хранения"),
    given_for_remote            ("Доставлено для вручения электронно"),
    given_to_courier            ("Передано курьеру"),
    given_to_postman            ("Передано почтальону"),
    giving_common               ("Получено"),
    giving_control              ("Получено адресатом"),
    giving_control_courier      ("Получено адресатом"),
    giving_control_postman      ("Получено адресатом"),
    /**
     * Both this spelling and giving_recipient below exist as separate constants with the same
     * text, so input in either spelling resolves to a constant instead of falling to unknown.
     */
    giving_recepient            ("Получено адресатом"),
    giving_recipient            ("Получено адресатом"),
    /**
     * Declared in upper case unlike its neighbours; findByName still matches it for input such as
     * giving_recipient_control, but name() and toString() return the upper-case form.
     */
    GIVING_RECIPIENT_CONTROL    ("Получено адресатом"),
    giving_recipient_courier    ("Получено адресатом"),
    giving_recipient_in_po      ("Получено адресатом"),
    giving_recipient_postman    ("Получено адресатом"),
    giving_recipient_remote     ("Получено адресатом"),
    giving_sender               ("Получено отправителем"),
    giving_sender_courier       ("Получено отправителем"),
    giving_sender_in_po         ("Получено отправителем"),
    giving_sender_postman       ("Получено отправителем"),
    imported                    ("Прибыло на границу"),
    imported_rus                ("Отправлено на таможню"),
    leaved_hub                  ("Покинуло место транзита"),
    legalized                   ("Завершено таможенное оформление"),
    loss_registered             ("Зарегистрирована утрата"),
    lost                        ("Вручение не состоялось"),
    partial_accepting           ("Принято в отделении связи"),
    partial_accepting_remote    ("Принято электронно"),
    passed_with_custom_notify   ("Завершено таможенное оформление"),
    passed_with_custom_tax      ("Завершено таможенное оформление"),
    pochtomat_ordered           ("Оформлена доставка в почтомат"),
    poste_restante_storing      ("Хранение"),
    postman_ordered             ("Оформлена доставка"),
    processed_by_custom         ("Осмотрено таможней"),
    processed_by_exchange_hub   ("Передано в доставку по"),
    prohibited                  ("Временное хранение"),
    recepient_not_found         ("Неудачная попытка вручения"),
    registered                  ("Регистрация отправки"),
    rejected_by_custom          ("Отказано таможней в выпуске"),
    returning_by_custom         ("Отправлено обратно отправителю"),
    returning_by_expired_storing("Отправлено обратно отправителю"),
    returning_by_other_reasons  ("Отправлено обратно отправителю"),
    returning_by_recepient_absence
                                ("Отправлено обратно отправителю"),
    returning_by_recepient_death("Отправлено обратно отправителю"),
    returning_by_recepient_reject
                                ("Отправлено обратно отправителю"),
    returning_by_sender_request ("Отправлено обратно отправителю"),
    returning_by_unknown_recepient
                                ("Отправлено обратно отправителю"),
    returning_by_unreadable_address
                                ("Отправлено обратно отправителю"),
    returning_by_wrong_address  ("Отправлено обратно отправителю"),
    sent                        ("Покинуло место приема"),
    single_accepting            ("Принято в отделении связи"),
    skipping_by_custom          ("Вручение не состоялось"),
    skipping_by_error           ("Вручение не состоялось"),
    sorted                      ("Покинуло сортировочный центр"),
    sorting                     ("Сортировка"),
    storing_in_box              ("Хранение"),
    technically_failed          ("Неудачная попытка вручения"),
    temporal_storing            ("Хранение"),
    unassigned                  ("Временное хранение"),
    unclaimed                   ("Временное хранение"),
    undelivered                 ("Вручение не состоялось"),
    /**
     * Fallback target of findByName, so it must keep this name or the lookup below stops
     * compiling.
     */
    unknown                     ("Статус отправления не определен"),
    unovercaming_fail           ("Неудачная попытка вручения"),
    /**
     * The semicolon ends the constant list; every constant above must pass exactly one String to
     * the constructor.
     */
    waiting_recepient_in_office ("Неудачная попытка вручения");

    // Case-insensitive lookup by constant name; falls back to unknown
    public static <T extends Enum<T>> T findByName(Class<T> clazz, String name) {
        // Linear scan over the constants in declaration order, returning the first whose name
        // matches; with about 120 constants each call compares up to that many names.
        for (T o : clazz.getEnumConstants()) {
            // equalsIgnoreCase returns false for a null argument, so a null name never matches and
            // reaches the fallback instead of throwing; an empty or blank name also matches
            // nothing. Example: input SORTED matches sorted, while input sorted_x matches no
            // constant.
            if (o.name().equalsIgnoreCase(name)) {
                return o;
            }
        }
        // Reached for any input that matched no constant. The cast is unchecked and only
        // type-correct when clazz is PostItemStatus.class.
        return (T) unknown;
    }

    /**
     * Set once by the constructor and never reassigned, so each constant's text is the literal
     * passed in its declaration.
     */
    private String description;

    /**
     * Enum constructors run once per constant when the enum class initialises; callers cannot
     * create further instances.
     */
    PostItemStatus(String s) {
        description = s;
    }

    /**
     * Returns the text as declared, with no formatting or localisation applied, for example the
     * text given for sorting above.
     */
    public String getDescription(){
        return description;
    }
}
